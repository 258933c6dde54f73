/*
 * A serializable contact holding a name and a map from phone-type description to number, created
 * through Builder because the constructor is private. Adding a number under an existing
 * description replaces the earlier one. build returns the builder's own instance, so later Builder
 * calls still change it.
 */
package com.lantalio.atom.nbmphome.plugins.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ContactInfo implements Serializable{
    private static final long serialVersionUID = 1L;
    public static final String TAG = ContactInfo.class.getSimpleName();

    public String name;

    public Map<String, String> phone = new HashMap<>();

    private ContactInfo() {

    }
    public void addPhone(String typeDesc, String phoneNum){
        phone.put(typeDesc,phoneNum);
    }

    public static class Builder{
        private ContactInfo info = new ContactInfo();

        public Builder setName(String name) {
            info.name = name;
            return this;
        }
        public Builder addPhone(String typeDesc, String phoneNum){
            info.phone.put(typeDesc,phoneNum);
            return this;
        }
        public ContactInfo build() {
            return info;
        }
    }
}
