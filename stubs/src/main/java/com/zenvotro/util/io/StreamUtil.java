package com.zenvotro.util.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the platform's stream helper.
 */
public class StreamUtil {
    public static byte[] inputStreamToBytes(InputStream in) throws IOException {
        try (in) {
            return in.readAllBytes();
        }
    }
}
