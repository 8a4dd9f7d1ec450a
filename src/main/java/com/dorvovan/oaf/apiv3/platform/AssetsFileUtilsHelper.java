package com.dorvovan.oaf.apiv3.platform;

import android.content.Context;

import com.dorvovan.common.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * @brief 把 assets 中的文件复制到指定路径，以及删除文件
 **/
class AssetsFileUtilsHelper {

    /**
     * @return 复制成功返回 true
     */
    boolean assetsFileToDesDir(Context context, String assetName, String destPath) {
        File dest = new File(destPath);
        File dir = dest.getParentFile();
        // The parent is made only if it is not already a directory. A failure, or a plain file in
        // the way, ends the copy.
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            LogUtils.error("mkdirs {} failed", dir);
            return false;
        }
        // FileOutputStream truncates an existing file. Both streams close even when the copy
        // fails.
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            LogUtils.error("copy asset {} failed", assetName);
            return false;
        }
    }

    boolean deleteFile(String path) {
        File file = new File(path);
        // A path with no file counts as deleted, so deleting twice still returns true.
        return !file.exists() || file.delete();
    }
}
