/*
 * Computes the signature sent as vcode with per-offer reports. sign packs bytes from the publisher
 * id, the content length and the key into 10 bytes, then MD5-hashes them. It puts the nonce XOR
 * timestamp seconds into the first four digest bytes, XORs each later 4-byte group with those
 * four, and hex-encodes the result. mixInto and scramble modify the array they are given and
 * return that same array. A fresh random nonce and the current time are drawn on every call, so
 * the same inputs give different signatures.
 */
package cn.domob.offer.wall.data;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/**
 * 此工具类用来处理签名的工作，把需要签名的field传给sign方法即可。
 * 返回的是签名后的结果，其中包括了时间戳、随机数、校验码。
 * 校验码的格式为“01”开头，后面是大写的16进制字符串。
 * 此类是final的，不允许派生
 */
final class RequestSigner {
    /**
     * 日志记录模块。
     */
    private static SdkLogger logger = new SdkLogger(RequestSigner.class.getSimpleName());

    /**
     * 加密后的签名结果的前缀字符 。
     */
    private static String tokenPrefix = "01";
 
    /**
     * 根据发布者ID、contentCode和key生成签名结果。<br>
     * 1、前4个字节填发布者ID的最后4个字节（ID不足5个字符时后补6个a）；
     * 2、第5、6个字节填contentCode的长度；
     * 3、把key每4个字节一组混入第7~10个字节；
     * 4、对上面的10个字节做MD5，得到16个字节；
     * 5、用随机数与时间戳（秒）异或的结果替换前4个字节；
     * 6、后面每4个字节与前4个字节异或，转为16进制后加上前缀即为签名。
     * 
     * @param publisherId 是发布者的ID
     * @param contentCode 对应为deviceId
     * @param key 混入签名的内容
     * @return 签名结果，包括了随机数和时间戳
     */
    static SignResult sign(String publisherId, String contentCode, String key) {
        /** 需要把字符串作为字节发送，因此使用UTF-8 编码 */
        String charSet = "UTF-8";

        // Returned even if encoding fails, in which case its fields keep their "" defaults.
        SignResult signResult = new SignResult();
        
        // Pads short ids so at least four bytes exist to copy. For example, "ab" becomes
        // "abaaaaaa", whose last four bytes are "aaaa".
        if(publisherId.length()<5){
        	publisherId = publisherId+"aaaaaa";
        }
        

        try {
            // 将所以需要生成签名的内容，都存到byte数组中
            byte[] publisherIdBytes = publisherId.getBytes(charSet);  //发布者ID
            byte[] contentBytes = contentCode.getBytes(charSet);           //要签名内容
            byte[] keyBytes = key.getBytes(charSet);               //混入签名的内容

            /**
             * 前4个字节填发布者ID的最后4个字节；<br>
             * 第5、6个字节填contentCode的长度；<br>
             * 第7~10个字节混入key。
             */
            byte[] signBytes = new byte[10];

            //填发布者ID的后4个字节
            for(int i = publisherIdBytes.length-1,index = 3;i >= publisherIdBytes.length-4;i--,index--){
            	// Copies backwards: the last id byte goes to index 3 and the fourth-from-last to
            	// index 0. For "12345678" this yields "5678" in order. Multi-byte UTF-8 characters
            	// count by bytes.
            	signBytes[index] = publisherIdBytes[i];
            }


            /** 填contentCode 的长度为第5、6个字节 */
            signBytes[4] = (byte) ((contentBytes.length & 0xff00) >> 8);
            // Stores the byte length as 16 bits, high byte first. For example, 300 bytes gives
            // 0x01, 0x2C; lengths above 65535 lose their upper bits.
            signBytes[5] = (byte) ((contentBytes.length & 0x00ff) >> 0);

            //把key混入签名数组
            signBytes = mixInto(keyBytes, signBytes);

            // The 10 bytes are turned back into a String before hashing, and the 16-byte digest
            // replaces the 10-byte array.
            signBytes = md5(new String(signBytes));
            //MD5摘要为16字节
           
            long timestamp = System.currentTimeMillis();
            // Milliseconds are stored in the result, but only whole seconds enter the XOR below.
            signResult.setTimestamp(String.valueOf(timestamp));
            /** 随机数与时间戳（秒）异或后存储到前4个字节的位置 */
            int nonce = (int) (Math.random() * Integer.MAX_VALUE);
            // The plain nonce is recorded before it is XORed, so getNonce returns the random value
            // itself.
            signResult.setNonce(String.valueOf(nonce));
            // The long XOR is cast to int, which keeps only the low 32 bits.
            nonce = (int) (nonce ^ (timestamp / 1000));

            byte[] byteNonce = intToBytes(nonce);
            for (int i = 0; i < byteNonce.length; i++) {
                // intToBytes gives low byte first, and writing it in reverse places the high byte
                // at index 0. For example, 0x01020304 becomes 01 02 03 04.
                signBytes[3 - i] = byteNonce[i];
            }

           
            // 16 digest bytes give 32 hex characters, so the signature is 34 characters including
            // the prefix.
            signResult.setSignature(tokenPrefix + toHex(scramble(signBytes)));
        } catch (UnsupportedEncodingException e) {
            logger.logException(e);
        }
      
        return signResult;
    }

    /**
     * 把bKey按每4个字节一组混入到bSign的第7~10个字节中
     * 
     * @param bKey 表示需要混入的字节数据
     * @param bSign 表示需要签名的字节数据，会把本方法值填入到该数据中
     * @return 返回加密好的数据
     */
    private static byte[] mixInto(byte[] bKey, byte[] bSign) {
        // The loop advances i by 4 and each pass covers key bytes i-3 through i. The first pass
        // copies key bytes 0–3 into positions 6–9, and later passes XOR the following groups into
        // the same positions. For example, a 6-byte key gives k0..k3, then XOR with k4, k5, 0, 0.
        // An empty key leaves positions 6–9 at zero.
        for (int i = 3; i < bKey.length+3; i=i+4) {
            /** 第一次直接填入后四个字节，不需要和bKey异或 */
            if (i < 4) {
                int add = 3;
                for (int n = 0; n < 4; n++) {
                    int index = i - add;
                    /**
                     * 如果key中对应位置的字节存在，就用key中的进行填充，否则用0填入。
                     */
                    bSign[9 - add] = byteAt(index, bKey);
                    add--;
                }
            } else { /** 不是第一次填入的，需要和相应位置已填的值相异或 */
                int add = 3;
                for (int n = 0; n < 4; n++) {
                    int index = i - add;
                    /**
                     * 此处需要把原来已填的值取出来进行异或，然后再重新填回去。如果key中对应位置的字节不存在，就用0异或。
                     */
                    bSign[9 - add] = (byte) (bSign[9 - add] ^ byteAt(index, bKey));
                    add--;
                }
            }

        }
        return bSign;
    }

    /**
     * 把已填好的内容进行加密运算，运算结果填入到已有字段中
     */
    private static byte[] scramble(byte[] encrptCode){
        //从第5个字节开始，每4个字节与前4个字节异或
        for (int i = 4; i <= encrptCode.length-4; i=i+4) {

            int add = 3;

            for (int n = 0; n < 4; n++) {
                int index = i - add;
                // For each group starting at i = 4, 8, 12, byte i+k becomes byte i+k XOR byte k.
                // Bytes 0–3 are never changed, so all 12 later bytes depend on the nonce bytes.
                encrptCode[i+3-add] = (byte) (encrptCode[3-add] ^ byteAt(index+3, encrptCode));
                add--;
            }
       }
        
        return encrptCode;
    }
    
    /**
     * 取content中num位置的字节，超出长度时返回0
     *
     * @param num 表示需要取出的字节的位置
     */
    private static byte byteAt(int num, byte[] content) {
        // Zero-pads reads past the end. mixInto relies on this when the key length is not a
        // multiple of 4.
        return (num >= content.length) ? 0 /** 不够了，填充0 */
                : content[num];

    }

    /**
     * 字符串生成摘要MD5<br>
     * 语法：byte[] md5(String string)<br>
     * 字符串为空或出错时返回null。
     */
    private static byte[] md5(String string) {
        byte[] hash;
        
        if (string == null || string.length() == 0) {
            return null;
        }
        try {
            // Digest over the UTF-8 bytes of the string. Any exception makes this method return
            // null.
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(string.getBytes("UTF-8"));
            hash = md.digest();// hash为得到的md5值
        } catch (Exception e) {
            return null;
            
        }
        return hash;
        
    }
    
    /**
     * 把int转化成的byte数组，低位在前
     * @param integer 表示要转化的int值
     */
    private static byte[] intToBytes(int integer){
        byte[] bytes = new byte[4];
        
        // Little-endian: bytes[0] is the lowest byte and bytes[3] the highest.
        bytes[0] = (byte) ((integer & 0x000000ff) >> 0);
        bytes[1] = (byte) ((integer & 0x0000ff00) >> 8);
        bytes[2] = (byte) ((integer & 0x00ff0000) >> 16);
        bytes[3] = (byte) ((integer & 0xff000000) >> 24);

        return bytes;
    }
    
    /**
     * 将byte数组转换为大写的16进制字符串
     */
    private static String toHex(byte[] bytes) {
        StringBuilder md5StrBuff = new StringBuilder();

        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF avoids sign extension, so byte -1 gives "ff" rather than
            // "ffffffff". Single digits are zero-padded, so every byte takes exactly two
            // characters.
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                md5StrBuff.append("0").append(hex);
            } else {
                md5StrBuff.append(hex);
            }
        }
        return md5StrBuff.toString().toUpperCase().trim();
    }


    /**
     * 用来封装签名之后的结果。签名结果由三部分组成：时间戳、随机数和签名
     */
    static class SignResult {
        /** 时间戳 */
        private String timestamp = "";

        /** 随机数 */
        private String nonce = "";

        /**
         * The signed token, prefix plus uppercase hex. It stays "" if encoding failed.
         */
        private String signature = "";

        protected String getTimestamp() {
            return timestamp;
        }

        protected String getNonce() {
            return nonce;
        }

        protected String getSignature() {
            return signature;
        }

        /**
         * @param timestamp the timestamp to set
         */
        protected void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        /**
         * @param nonce the nonce to set
         */
        protected void setNonce(String nonce) {
            this.nonce = nonce;
        }

        /**
         * @param signature the signature to set
         */
        protected void setSignature(String signature) {
            this.signature = signature;
        }

    }

}
