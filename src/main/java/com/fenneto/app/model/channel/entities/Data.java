/*
 * Gson model for the response's data object, reading its tnt key into brand.
 */
package com.fenneto.app.model.channel.entities;

import com.google.gson.annotations.SerializedName;

public class Data {

    @SerializedName("tnt")
    public Brand brand;
}
