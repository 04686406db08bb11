package mpi.bc;

/**
 * Base64 for the HTTP Basic authorization header.
 */
public class Base64 {
	public static String encodeString(String s) {
		return java.util.Base64.getEncoder().encodeToString(s.getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}
}
