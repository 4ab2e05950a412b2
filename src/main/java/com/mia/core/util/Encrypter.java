package com.mia.core.util;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

/**
 * Base of the ciphers that protect locked packages and standalone projects.
 */
public abstract class Encrypter {

    public abstract byte[] encrypt(byte[] originalBytes) throws GeneralSecurityException;

    public abstract byte[] decrypt(byte[] encryptedBytes) throws GeneralSecurityException;

    public abstract String encrypt(String string) throws GeneralSecurityException;

    public abstract String decrypt(String string) throws GeneralSecurityException;

    /**
     * Reads a stream to its end and returns its bytes. The stream is not closed, so this reads
     * one entry of a zip stream.
     */
    public static byte[] readContent(InputStream inputStream) throws IOException {
        return inputStream.readAllBytes();
    }
}
