/*
 * Collects the string keys for the fields of a protected-animal record, from id and names through
 * taxonomy levels to protection level, type and tag; every key but the image key begins with f.
 */
package fensaro.panzhou.xg.EcologyResources.util;

/**
 * 保护动物常量
 */
public class EcologyConstant
{
	public static final String KEY_ID = "fid";
	public static final String KEY_THUMB_URL = "thumb_url"; //图片
	public static final String KEY_NAME = "fname";
	public static final String KEY_ALIASNAME = "faliasname";
	public static final String KEY_FLATINNAME = "flatinname";
	public static final String KEY_CLASSES = "fclasses";
	public static final String KEY_FORDER = "forder";
	public static final String KEY_FAMILY = "ffamily";
	public static final String KEY_FGENUS = "fgenus";
	public static final String KEY_FPROTECTLEVEL = "fprotectlevel";
	public static final String KEY_TYPE = "ftype";
	public static final String KEY_TAG = "ftag";
}
