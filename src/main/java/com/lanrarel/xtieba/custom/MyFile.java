package com.lanrarel.xtieba.custom;

import java.io.File;

/**
 * A picked picture. File is Serializable, so lists of these go into a Bundle.
 */
public class MyFile extends File {

    public MyFile(String path) {
        super(path);
    }
}
