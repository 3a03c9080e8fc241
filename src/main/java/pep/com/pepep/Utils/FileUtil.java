package pep.com.pepep.Utils;

import java.io.File;

public class FileUtil {

    public static boolean isExist(File file) {
        return file != null && file.exists();
    }

    /**
     * 取 URL 或路径的最后一段，如 ".../abc123.zip" → "abc123.zip"
     */
    public static String getFileNameFromUrl(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * 解压后的目录里没有目录文件 pepep_contents.xml 的是二维码资源
     */
    public static boolean isQrFile(String dir) {
        File folder = new File(dir);
        return folder.isDirectory() && !new File(folder, "pepep_contents.xml").exists();
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    /**
     * 删除目录及其中所有文件；目录已不存在时也算成功
     */
    public static boolean deleteFolder(String path) {
        delete(new File(path));
        return !new File(path).exists();
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
