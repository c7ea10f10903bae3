package com.bratevel.nlcreader.utils;

import com.bratevel.nlcreader.download.FileUtils;

/**
 * 文件大小工具：getFileSizes/transitionSize 即 FileUtils 中的实现
 */
public class FileSizeUtil extends FileUtils {
}
