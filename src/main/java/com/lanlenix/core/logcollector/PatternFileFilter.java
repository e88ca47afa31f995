package com.lanlenix.core.logcollector;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

/**
 * Accepts only regular files whose whole name matches the pattern; directories are always
 * rejected. The owner argument is not kept.
 */
class PatternFileFilter implements FileFilter {
    private Pattern pattern;

    public PatternFileFilter(ComponentListener owner, String pattern) {
        this.pattern = compileFilterPattern(pattern);
    }

    /**
     * Tests whether or not the specified abstract pathname should be included in a pathname list.
     *
     * @param pathname The abstract pathname to be tested
     * @return true if and only if pathname should be included
     */
    @Override
    public boolean accept(File pathname) {
        if (pathname.isDirectory())
            return false;
        return pattern.matcher(pathname.getName()).matches();
    }

    private Pattern compileFilterPattern(String pattern) {
        // Every digit in the pattern matches any digit
        pattern = pattern.replaceAll("[0-9]", "[0-9]");
        return Pattern.compile(pattern);
    }
}
