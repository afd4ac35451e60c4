package com.ksyun.media.shortvideo.utils;

/**
 * Offline licence verifier. No licence can be verified here (none is made for this SDK), so every
 * offline licence is refused.
 */
class a {

    /**
     * What a verified licence says: a is the product, c the package it is bound to.
     */
    static class a_2 {
        String a;
        String c;
    }

    /**
     * @return the licence's content, or null when it is not valid: always null
     */
    static a_2 f(String signedInfo, String publicKey) {
        return null;
    }
}
