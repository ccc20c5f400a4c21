/*
 * Holds a fixed manufacturer and model pair for a USB accessory; the private constructor limits it
 * to the predefined constant that InitContext passes to the USB receiver.
 */
package com.dji.androidnative;

public final class ProductUsbInfo {

    public static final ProductUsbInfo RoboMasterS1 = new ProductUsbInfo("DJI","GD0MA");

    /**
     * The constructor always overwrites these initial values.
     */
    private String mManufacturer = "DJI";
    private String mModel = "GD0MA";

    private ProductUsbInfo(String Manufacturer , String Model){
        mManufacturer = Manufacturer;
        mModel = Model;
    }

    public String getManufacturer(){
        return mManufacturer;
    }
    public String getModel(){return mModel;}

}
