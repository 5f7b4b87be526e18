/*
 * Checks that offline data is on disk: each given path must be a folder and the database path must
 * be a file.
 */
package com.dralaro.utils;

import java.io.File;
import java.util.List;

/** 离线数据是否完整: 各目录和数据库文件都存在 */
public class CAI_CheckData {

    public boolean checkData(List<String> dirs, String dbFile) {
        if (dirs != null) {
            for (String d : dirs) {
                // A null entry counts as missing, while a null list checks no folders at all.
                if (d == null || !new File(d).isDirectory()) {
                    return false;
                }
            }
        }
        return dbFile != null && new File(dbFile).isFile();
    }
}
