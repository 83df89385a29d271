package de.seltarel.math.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Message digests of byte arrays.
 */
public final class DigestUtil {

	private DigestUtil() {
	}

	/**
	 * @param algorithm a {@link MessageDigest} algorithm name, e.g. "MD5"
	 * @param data the bytes to digest
	 * @return the digest of data
	 * @throws NoSuchAlgorithmException if the algorithm is not available
	 */
	public static byte[] digest(final String algorithm, final byte[] data) throws NoSuchAlgorithmException {
		return MessageDigest.getInstance(algorithm).digest(data);
	}
}
