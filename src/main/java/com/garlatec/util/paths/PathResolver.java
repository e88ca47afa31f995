package com.garlatec.util.paths;

/**
 * Expands the ${NAME} variables of a path, such as ${SG_ROOT_DIR}. A variable takes the value of
 * the system property NAME, else of the environment variable NAME; a variable with neither is
 * left as written.
 */
public final class PathResolver {

	private PathResolver() {
	}

	public static String resolve(final String path) {
		final StringBuilder result = new StringBuilder(path.length());
		int index = 0;
		while (index < path.length()) {
			final int start = path.indexOf("${", index);
			// An unclosed "${" is copied as written, together with the rest of the path.
			final int end = start < 0 ? -1 : path.indexOf('}', start + 2);
			if (end < 0) {
				result.append(path, index, path.length());
				break;
			}
			result.append(path, index, start);
			final String name = path.substring(start + 2, end);
			String value = System.getProperty(name);
			if (value == null) {
				value = System.getenv(name);
			}
			// The value is not expanded again, as index moves past it. E.g. "${SG_ROOT_DIR}/conf"
			// with property "/opt/sg" gives "/opt/sg/conf".
			result.append(value != null ? value : path.substring(start, end + 1));
			index = end + 1;
		}
		return result.toString();
	}
}
