/**
 * Static helpers that treat byte arrays as single-byte character strings: conversion to and from
 * String and int, copying, searching, replacing, trimming and ASCII case mapping. Search and
 * replace build on substring and equals, comparing a candidate window at each start position byte
 * by byte. Most methods return a new array, but replace with a single byte and position writes
 * into its argument, and the multi-occurrence replace returns the input array itself when nothing
 * matches. Out-of-range positions in the substring helpers give null rather than an exception, and
 * the trim helpers also return null for null or empty input.
 */
public class CString { /* class of string function */

    public static byte[] getBytes(String s) {
        // Encodes with the platform default charset, so a non-ASCII character may take more than
        // one byte.
        return s.getBytes();
    }

    public static String newString(byte[] s) {
        // Decodes with the platform default charset.
        return new String(s);
    }

    public static byte[] newByte(byte[] s) {
        // Null input gives null; otherwise the result is a separate array, so writes to it do not
        // touch the source.
        if (s == null) return null;
        byte[] result = new byte[s.length];
        System.arraycopy(s, 0, result, 0, s.length);
        return result;
    }

    public static char[] getChars(String s) {
        return s.toCharArray();
    }

    public static char toChar(byte b) {
        // Maps a signed byte to its unsigned value 0 to 255, e.g. -1 becomes 255 and 65 stays 65.
        return (char) ((b >= 0) ? b : (256 + b));
    }

    public static byte[] toBytes(int value) {
        return toBytes(value, 0);
    }

    public static byte[] toBytes(int value, int nrDigits) {
        // Digits are written backwards from the end of a 33-byte buffer, so off always marks the
        // first used byte; the buffer holds up to 32 characters of digits and padding plus a sign.
        byte[] t = new byte[33];
        int off = 33;
        boolean sign = false;
        if (value < 0) {
            sign = true;
            value = -value;
        }
        int i;
        // The off == 33 test forces at least one pass, so a value of 0 produces "0" rather than an
        // empty array. The minimum int stays negative when negated, so digits are taken by size.
        while (value != 0 || off == 33) {
            i = Math.abs(value % 10);
            value /= 10;
            off--;
            t[off] = (byte) (((byte) '0') + ((byte) i));
        }
        // Zero padding counts digits only and the sign goes in front afterwards, so toBytes(-7, 3)
        // yields "-007".
        while ((33 - off) < nrDigits) {
            t[--off] = (byte) '0';
        }
        if (sign) t[--off] = (byte) '-';
        // Copies just the used tail of the buffer, from off to the end.
        byte[] rez = new byte[33 - off];
        System.arraycopy(t, off, rez, 0, rez.length);
        return rez;
    }

    public static int toInt(byte[] string) {
        // Weights the byte at distance i from the end by 10 to the power i, e.g. "123" gives 3 +
        // 2*10 + 1*100 = 123; each byte is read as its offset from '0', with no sign or validity
        // check.
        int nr = 0;
        for (int i = 0; i < string.length; i++) {
            int d = (int) ((byte) string[string.length - i - 1] - (byte) '0');
            for (int j = 0; j < (int) i; j++)
                d *= 10;
            nr += d;
        }
        return nr;
    }

    public static byte[] toBytes(char c) {
        return new byte[]{(byte) c};
    }

    public static boolean equals(byte[] s1, byte[] s2) {
        int i, len = s1.length;
        // Compares lengths first, then bytes from the last index down; both arrays must be
        // non-null since their lengths are read.
        if ((len - s2.length) != 0) return false;

        for (i = len; --i >= 0; ) {
            if (s1[i] != s2[i]) return false;
        }
        return true;
    }

    public static byte[] substring(byte[] source, int firstPos, int length) {
        // Returns null when length exceeds the whole array or firstPos is at or past the end; with
        // length 0 and a valid firstPos the result is an empty array.
        if (length <= source.length && firstPos < source.length) {
            byte[] substring = new byte[length];
            System.arraycopy(source, firstPos, substring, 0, length);
            return substring;
        } else
            return null;
    }

    public static byte[] getSubstring(byte[] source, int firstPos, int lastPos) {
        // Takes the half-open range from firstPos up to lastPos, e.g. 1 and 3 on "hello" give
        // "el"; an empty range gives null, not an empty array.
        if (firstPos < source.length && lastPos <= source.length && firstPos < lastPos) {
            byte[] substring = new byte[lastPos - firstPos];
            System.arraycopy(source, firstPos, substring, 0, lastPos - firstPos);
            return substring;
        } else
            return null;
    }

    public static byte[] substring(byte[] source, int firstPos) {
        // When firstPos equals the length, the delegated call returns null rather than an empty
        // array.
        return substring(source, firstPos, (int) source.length - firstPos);
    }

    public static byte[] concat(byte[] s1, byte[] s2) {
        // A single null argument counts as empty and the other is copied, so a non-null result is
        // always a new array.
        if (s1 == null && s2 == null) return null;
        if (s1 == null) {
            byte[] result = new byte[s2.length];
            System.arraycopy(s2, 0, result, 0, s2.length);
            return result;
        }
        if (s2 == null) {
            byte[] result = new byte[s1.length];
            System.arraycopy(s1, 0, result, 0, s1.length);
            return result;
        }
        byte[] result = new byte[s1.length + s2.length];
        System.arraycopy(s1, 0, result, 0, s1.length);
        System.arraycopy(s2, 0, result, s1.length, s2.length);
        return result;
    }

    public static int findFirst(byte[] searchMe, byte c, int pos) {
        // A start at or past the end returns -1 without scanning.
        if (pos >= (int) searchMe.length) return -1;
        for (int i = pos; i < (int) searchMe.length; i++)
            if (searchMe[i] == c) return i;
        return -1;
    }

    public static int findFirst(byte[] searchMe, byte[] s) {
        if (s.length > searchMe.length) return -1;
        int i, dif;
        // dif is the count of possible start positions, e.g. a 5-byte array and a 2-byte pattern
        // give starts 0 to 3; each window is copied by substring and compared by equals.
        dif = searchMe.length - s.length + 1;
        for (i = 0; i < dif; i++) {
            if (equals(substring(searchMe, i, s.length), s)) return i;
        }
        return -1;
    }

    public static int findFirst(byte[] searchMe, byte[] s, int pos) {
        if (s.length > searchMe.length || pos >= (int) searchMe.length) return -1;
        int i, dif;
        dif = searchMe.length - s.length + 1;
        // Matches beginning before pos are not reported.
        for (i = pos; i < dif; i++)
            if (equals(substring(searchMe, i, s.length), s)) return i;
        return -1;
    }

    public static int findLast(byte[] searchMe, byte[] s) {
        if (s.length > searchMe.length) return -1;
        // Starts one past the last possible start so the pre-decrement tests that start first,
        // giving the rightmost match.
        int i = searchMe.length - s.length + 1;
        while (--i >= 0) {
            if (equals(substring(searchMe, i, s.length), s)) return i;
        }
        return -1;
    }

    public static int[] findAll(byte[] searchMe, byte[] s) {
        // Sized to the input length, which bounds the number of matches; the exact-size copy is
        // made afterwards.
        int[] results = new int[searchMe.length];
        int i = 0;
        int length = -1;

        while ((i = findFirst(searchMe, s, i)) >= 0) {
            results[++length] = i;
            // Skipping past each match keeps matches from overlapping: "aaaa" searched for "aa"
            // gives 0 and 2. The step is at least 1 so an empty pattern cannot stay in place.
            i += (s.length > 0) ? s.length : 1;
        }

        int[] result = new int[(length) + 1];

        i = length + 1;
        while (--i >= 0) {
            result[i] = results[i];
        }
        results = null;
        return result;
    }

    public static byte[] replace(byte[] source, byte newByte, int pos) {
        // Writes into source itself and returns it; a position at or past the end leaves it
        // unchanged.
        if (pos >= (int) source.length) return source;
        source[pos] = newByte;
        return source;
    }

    public static byte[] replace(byte[] main, byte[] find, byte[] replace) {
        // Wraps the single replacement in a one-element array, so only the first occurrence is
        // replaced.
        return replace(main, find, new byte[][]{replace});
    }

    public static byte[] replace(byte[] main, byte[] find, byte[][] replace) {
        if (main == null || find == null || replace == null || find.length == 0 || replace.length == 0) {
            return main;
        }
        // The k-th occurrence of find becomes replace[k], a null entry deletes it, and after
        // replace.length occurrences the rest is kept. A first pass moves mainP through main while
        // retP tracks the matching output position, so retP ends as the output length.
        int len = 0;
        // Non-overlapping matches number at most main.length / find.length, which bounds
        // retIndices.
        int[] retIndices = new int[main.length / find.length + 1];
        int nrfind = 0;
        int retP = 0;
        int mainP = 0;
        loop1:
        while (mainP < main.length) {
            // On a mismatch the search restarts one byte after the start of the partial match.
            if (main[mainP] == find[len]) {
                len++;
            } else {
                mainP -= len;
                retP -= len;
                len = 0;
            }
            if (len == find.length) {
                // has found "find"
                retIndices[nrfind] = (retP -= len) + 1;
                if (replace[nrfind] != null) {
                    retP += replace[nrfind].length;
                }
                len = 0;
                // Stops searching once every replacement entry has been used.
                if (++nrfind == replace.length) {
                    retP += main.length - mainP;
                    break loop1;
                }
            }
            mainP++;
            retP++;
        }
        byte[] ret = main;
        // With no match the input array itself is returned.
        if (nrfind > 0) {
            ret = new byte[retP];
            retP = 0;
            int mainP1 = 0;
            for (int k = 0; k < (int) nrfind; k++) {
                // Copies the unchanged bytes between the previous match and this one before
                // writing the replacement.
                if (retP < retIndices[k]) {
                    len = retIndices[k] - retP;
                    System.arraycopy(main, mainP1, ret, retP, len);
                    mainP1 += len;
                    retP = retIndices[k];
                }
                if (replace[k] != null) {
                    System.arraycopy(replace[k], 0, ret, retP, replace[k].length);
                    retP += replace[k].length;
                }
                // Skips the matched bytes in main whether or not a replacement was written.
                mainP1 += find.length;
            }
            // Copies the rest of main after the last handled match.
            if (retP < ret.length) {
                System.arraycopy(main, mainP1, ret, retP, (int) ret.length - (int) retP);
            }
        }
        return ret;
    }

    public static byte[] trimLeft(byte[] source) {
        if (source == null || source.length == 0) {
            return null;
        }
        int pos = 0;
        // Only the space byte counts as blank; tabs and newlines are kept.
        while (pos < source.length && source[pos] == (byte) ' ') {
            pos++;
        }
        // When every byte is a space, pos reaches the length and substring returns null, whereas
        // trimRight and trim give an empty array in that case.
        return substring(source, pos);
    }

    public static byte[] trimRight(byte[] source) {
        if (source == null || source.length == 0) {
            return null;
        }
        int pos = (int) source.length - 1;
        while (pos >= 0 && source[pos] == (byte) ' ') {
            pos--;
        }
        // For an all-space input pos ends at -1, giving an empty array.
        return substring(source, 0, pos + 1);
    }

    public static byte[] trim(byte[] str) {
        if (str == null || str.length == 0)
            return null;


        int strLen = (int) str.length;
        int i = 0;
        // nb counts spaces removed from both ends, so the result length is strLen - nb.
        int nb = 0;
        while (i < strLen && str[i] == (byte) ' ') {
            i++;
            nb++;
        }
        int start = i;

        if (start == strLen)
            return new byte[0];

        i = (int) strLen - 1;
        // The right scan stops at start, so no space is counted twice.
        while (i > (int) start && str[i] == (byte) ' ') {
            i--;
            nb++;
        }
        int end = i;

        byte[] rez = new byte[(int) strLen - nb];
        System.arraycopy(str, start, rez, 0, end - start + 1);

        return rez;
    }

    public static boolean isUpperCase(char ch) {
        return (ch >= 'A' && ch <= 'Z');
    }

    public static boolean isLowerCase(char ch) {
        return (ch >= 'a' && ch <= 'z');
    }

    public static byte toUpperCase(byte c) {
        // Masking with 0xFF keeps bytes 128 to 255 from becoming negative chars; only ASCII a to z
        // are shifted by 32, all other bytes come back unchanged.
        char ch = (char) (c & 0xFF);
        if (isLowerCase(ch) && ch >= 'a' && ch <= ('z')) {
            return (byte) (ch - 32);

        } else {
            return c;
        }
    }

    public static byte toLowerCase(byte c) {
        char ch = (char) (c & 0xFF);
        if (isUpperCase(ch) && ch >= 'A' && ch <= ('Z')) {
            return (byte) (ch + 32);

        } else {
            return c;
        }
    }

    public static boolean isVowel(byte c) {
        // Lowercasing first lets ASCII vowels match in either case; y is not counted.
        c = toLowerCase(c);
        if (c == 'a' || c == 'e' || c == 'i' || c == 'o' || c == 'u')
            return true;
        else
            return false;
    }

    public static boolean isAlpha(byte c) {
        // Bytes above 127 are negative here and never match.
        return (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z');
    }

    public static boolean isNumeric(byte c) {
        return (c >= '0' && c <= '9');
    }

    public static byte[] toUpperCase(byte[] source) {
        if (source == null) {
            return null;
        }
        // Returns a new array and leaves source unchanged.
        byte[] text = new byte[source.length];
        int i = -1;
        while (++i < (int) source.length) {
            text[i] = toUpperCase(source[i]);
        }
        return text;
    }

    public static byte[] toLowerCase(byte[] source) {
        if (source == null) {
            return null;
        }
        byte[] text = new byte[source.length];
        int i = -1;
        while (++i < (int) source.length) {
            text[i] = toLowerCase(source[i]);
        }
        return text;
    }
}
