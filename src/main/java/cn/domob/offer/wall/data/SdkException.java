/*
 * A package-private checked exception that adds nothing beyond Exception's default constructor.
 */
package cn.domob.offer.wall.data;

class SdkException extends Exception
{
  private static final long serialVersionUID = -169381973414672488L;
}
