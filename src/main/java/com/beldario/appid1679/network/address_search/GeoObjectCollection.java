/*
 * Plain holder pairing one MetaDataProperty with one FeatureMember through getters and setters,
 * with no logic or validation; both fields stay null until set.
 */
package com.beldario.appid1679.network.address_search;

public class GeoObjectCollection {
    private MetaDataProperty metaDataProperty;
    private FeatureMember featureMember;

    public FeatureMember getFeatureMember() {
        return this.featureMember;
    }
    public MetaDataProperty getMetaDataProperty() {
        return this.metaDataProperty;
    }
    public void setFeatureMember(FeatureMember featureMember) {
        this.featureMember = featureMember;
    }
    public void setMetaDataProperty(MetaDataProperty metaDataProperty) {
        this.metaDataProperty = metaDataProperty;
    }

}
