/*
 * Index row for image data, keyed by a hub data id under fixed folder names.
 */
package com.belbemex.core.helpers.persistence.entity;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "ImageDataFileDBIndex")
public class ImageDataFileDBIndex extends FileDBIndex {

    /**
     * No-argument constructor that ORMLite uses when building rows read from the database.
     */
    ImageDataFileDBIndex() {
        super();
    }

    public ImageDataFileDBIndex(String hubDataId) { //use hub data id as query and unique key
        setQueryKey(hubDataId);
        setUserFolderName("Image");
        setFolderName("ImageData");
        setUniqueKey(hubDataId);
    }
}
