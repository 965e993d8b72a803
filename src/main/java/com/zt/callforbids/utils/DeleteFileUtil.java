/*
 * Deletes a single file or a whole directory tree and reports success as a boolean, printing each
 * outcome to standard output. delete dispatches on the path type. deleteDirectory recurses through
 * deleteFile and itself for every entry and removes the directory itself last, because File.delete
 * fails on a directory that still has entries.
 */
package com.zt.callforbids.utils;

import java.io.File;

/**
 * 清缓存
 */
public class DeleteFileUtil {

    /**
     * 删除单个文件或目录
     *
     * @param fileName 要删除的文件名
     * @return 单个文件删除成功返回true,失败返回false；目录删除成功返回true，失败返回false
     */
    public static boolean delete(String fileName) {

        File file = new File(fileName);
        if (!file.exists()) {
            System.out.println("删除文件失败:" + fileName + "不存在！");
            return false;
        } else {
            if (file.isFile()) {
                return deleteFile(fileName);
            } else {
                return deleteDirectory(fileName);
            }
        }
    }

    /**
     * 删除单个文件
     *
     * @param fileName 要删除的文件的文件名
     * @return 单个文件删除成功返回true，否则返回false
     */
    public static boolean deleteFile(String fileName) {
        File file = new File(fileName);
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                System.out.println("删除单个文件" + fileName + "成功！");
                return true;
            } else {
                System.out.println("删除单个文件" + fileName + "失败！");
                return false;
            }
        } else {
            System.out.println("删除单个文件失败：" + fileName + "不存在！");
            return false;
        }
    }

    /**
     * 删除目录（文件夹）以及目录下的文件
     *
     * @param dir 被删除目录的文件路径
     * @return 目录删除成功返回true，否则返回false
     */
    public static boolean deleteDirectory(String dir) {
        // 如果dir不以文件分隔符结尾，自动添加文件分隔符
        if (!dir.endsWith(File.separator)) {
            // Only changes the string used in messages; java.io.File drops a trailing separator,
            // so the File still resolves to the same path.
            dir = dir + File.separator;
        }
        File dirFile = new File(dir);

        //如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            System.out.println("删除目录失败：" + dir + "不存在！");
            return false;
        }
        boolean flag = true;

        //删除文件夹下的所有文件(包括目录)
        File[] files = dirFile.listFiles();
        // listFiles returns null when the directory cannot be read, and that is reported as a
        // failure.
        if (files == null) return false;
        for (int i = 0; i < files.length; i++) {
            //删除子文件
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                // Stops at the first child that fails, leaving the remaining entries and the
                // directory in place, so deletion can be partial: for example, two of five files
                // are gone when false is returned.
                if (!flag) break;
            }//删除子目录
            else if (files[i].isDirectory()) {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) break;
            }
        }

        if (!flag) {
            System.out.println("删除目录失败！");
            return false;
        }

        //删除当前目录
        if (dirFile.delete()) {
            System.out.println("删除目录" + dir + "成功！");
            return true;
        } else {
            return false;
        }

    }
}
