package com.syrodex.cobrabrowser.util;

/**
 * 한글 초성 검색용 변환.
 */
public class HangulUtils {

    private static final char HANGUL_BEGIN = 0xAC00; // 가
    private static final char HANGUL_END = 0xD7A3; // 힣
    // 초성 19자, 키보드로 입력되는 호환 자모
    private static final char[] INITIAL_SOUND = {'ㄱ', 'ㄲ', 'ㄴ', 'ㄷ', 'ㄸ', 'ㄹ', 'ㅁ', 'ㅂ', 'ㅃ',
            'ㅅ', 'ㅆ', 'ㅇ', 'ㅈ', 'ㅉ', 'ㅊ', 'ㅋ', 'ㅌ', 'ㅍ', 'ㅎ'};

    /**
     * Replaces each Hangul syllable with its initial consonant, for example "네이버" gives "ㄴㅇㅂ".
     * Other characters are kept, so indexes stay aligned with the input. Null gives "".
     */
    public static String getHangulInitialSound(String value) {
        if (value == null)
            return "";
        StringBuilder builder = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c >= HANGUL_BEGIN && c <= HANGUL_END) {
                // 한 초성마다 중성 21 x 종성 28 = 588자
                builder.append(INITIAL_SOUND[(c - HANGUL_BEGIN) / 588]);
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }
}
