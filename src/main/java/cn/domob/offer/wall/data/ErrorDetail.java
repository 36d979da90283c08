/*
 * Holds an error code and message, set separately, and prints both for logging.
 */
package cn.domob.offer.wall.data;

/**
 * 错误码和错误信息
 */
public class ErrorDetail {
	String code;
	String text;

	public void setErrorCode(String code) {
		this.code = code;
	}

	public void setErrorMessage(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return "ErrorDetail [code=" + code + ", text=" + text + "]";
	}
}
