/*
 * Stand-in for the path-name helper library that the app calls (not served by any registry). It hands
 * the work on to commons-io's FilenameUtils.
 */
package lib.io.file.path;

import org.apache.commons.io.FilenameUtils;

public final class PathNames {

    private PathNames() {
    }

    /** The extension after the last dot of the file name, without the dot: "/a/b.mp4" gives "mp4". */
    public static String extensionOf(String path) {
        return FilenameUtils.getExtension(path);
    }

    /** The file name without folder and extension: "/a/b.mp4" gives "b". */
    public static String baseNameOf(String path) {
        return FilenameUtils.getBaseName(path);
    }
}
