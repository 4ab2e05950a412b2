package com.mia.common.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * File helpers: copying, deleting, path resolution and content sniffing.
 */
public final class Files {

    private Files() {
    }

    /**
     * Copies the bytes of a file to a stream. The stream is left open.
     */
    public static void copy(File source, OutputStream out) throws IOException {
        InputStream in = new FileInputStream(source);
        try {
            in.transferTo(out);
        } finally {
            in.close();
        }
        out.flush();
    }

    /**
     * Deletes a directory with everything in it.
     *
     * @return true when the directory no longer exists
     */
    public static boolean deleteDirectory(File directory) {
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory() && !java.nio.file.Files.isSymbolicLink(child.toPath())) {
                    deleteDirectory(child);
                } else {
                    child.delete();
                }
            }
        }
        directory.delete();
        return !directory.exists();
    }

    /**
     * Returns the file a "file:" URL points at, or null for any other kind of URL. Unescaped
     * URLs, as FileLocator.resolve gives them, are accepted too.
     */
    public static File convertUrlToFile(URL url) {
        if (url == null || !"file".equalsIgnoreCase(url.getProtocol())) {
            return null;
        }
        try {
            return new File(url.toURI());
        } catch (URISyntaxException | IllegalArgumentException e) {
            return new File(url.getPath());
        }
    }

    /**
     * Returns the path of a file relative to a directory, with the platform separator. A file
     * outside the directory gives its absolute path, and the directory itself an empty string.
     */
    public static String getRelativeFilePath(File file, File referenceDirectory) {
        String path = file.getAbsoluteFile().toPath().normalize().toString();
        String directory = referenceDirectory.getAbsoluteFile().toPath().normalize().toString();
        if (path.equals(directory)) {
            return "";
        }
        if (!directory.endsWith(File.separator)) {
            directory = directory + File.separator;
        }
        if (path.startsWith(directory)) {
            return path.substring(directory.length());
        }
        return path;
    }

    /**
     * Resolves a file against a base directory when it is relative, then makes it canonical.
     * When the canonical form cannot be computed, the absolute one is returned.
     */
    public static File getCanonicalFile(File baseDirectory, File file) {
        File resolved = file.isAbsolute() || baseDirectory == null ? file : new File(baseDirectory, file.getPath());
        try {
            return resolved.getCanonicalFile();
        } catch (IOException e) {
            return resolved.getAbsoluteFile();
        }
    }

    /**
     * Returns the absolute file of a path; a relative path is taken from the working directory.
     */
    public static File resolveFile(String path) {
        return resolveFilePath(path, null);
    }

    /**
     * Returns the absolute file of a path, a relative one being taken from the base directory,
     * or from the working directory when the base is null. A null path gives null.
     */
    public static File resolveFilePath(String path, File baseDirectory) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (!file.isAbsolute() && baseDirectory != null) {
            file = new File(baseDirectory, path);
        }
        return file.getAbsoluteFile();
    }

    /**
     * Tells whether a file holds XML text (see {@link #isXMLContent(InputStream)}). An unreadable
     * file is not XML.
     */
    public static boolean isXMLFile(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return isXMLContent(in);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Tells whether a stream holds XML text: its first character, after an optional UTF-8 byte
     * order mark and white space, is '<'. The stream is read up to that character.
     */
    public static boolean isXMLContent(InputStream in) throws IOException {
        int c = in.read();
        if (c == 0xEF) {
            in.read();
            in.read();
            c = in.read();
        }
        while (c == ' ' || c == '\t' || c == '\r' || c == '\n') {
            c = in.read();
        }
        return c == '<';
    }

    /**
     * Tells whether a file is a JAR (zip) archive: it starts with the zip signature "PK\3\4". An
     * unreadable file is not an archive.
     */
    public static boolean isJARFile(File file) {
        try (InputStream in = new FileInputStream(file)) {
            byte[] head = in.readNBytes(4);
            return head.length == 4 && head[0] == 'P' && head[1] == 'K' && head[2] == 3 && head[3] == 4;
        } catch (IOException e) {
            return false;
        }
    }
}
