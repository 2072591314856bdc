package com.soltalix.aiyou.photo;

/**
 * The photo folder under the name ModifiedDataActivity uses.
 */
public class FileUtilsAiYou extends PictrueFileUtils {
}
