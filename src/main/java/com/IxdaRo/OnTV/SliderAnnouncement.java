/*
 * Holds one image file name, set and read back unchanged.
 */
package com.IxdaRo.OnTV;

class SliderAnnouncement {
    private String Image_Name;

    void setImage_FileName(String fileName) {
        this.Image_Name = fileName;
    }

    String getImage_FileName(){
        return this.Image_Name;
    }
}
