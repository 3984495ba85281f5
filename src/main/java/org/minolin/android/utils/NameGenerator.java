package org.minolin.android.utils;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

/**
 * Plain MD5 file name of a URL, the same name the image cache gives (ImageNameGenerator adds
 * ".jpg" to it).
 */
public class NameGenerator extends Md5FileNameGenerator {
}
