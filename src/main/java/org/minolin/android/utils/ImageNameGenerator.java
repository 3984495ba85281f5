/*
 * Names disc-cache files with the library's MD5-based name plus a ".jpg" suffix, so cached files
 * carry an image extension.
 */
package org.minolin.android.utils;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

public class ImageNameGenerator extends Md5FileNameGenerator {
    @Override
    public String generate(String imageUri) {
        return super.generate(imageUri) + ".jpg";
    }
}
