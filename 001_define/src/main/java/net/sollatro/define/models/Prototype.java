/*
 * Immutable holder of three strings: an item group OID, a dataset name and the key variables. All
 * three are fixed in the constructor and are exposed only through getters.
 */
package net.sollatro.define.models;

public class Prototype {
    private final String itemGroupOID, datasetName, keyVariables;

    public Prototype(String itemGroupOID, String datasetName, String keyVariables) {
        this.itemGroupOID = itemGroupOID;
        this.datasetName  = datasetName;
        this.keyVariables = keyVariables;
    }

    public String getItemGroupOID() {
        return itemGroupOID;
    }

    public String getDatasetName() {
        return datasetName;
    }

    public String getKeyVariables() {
        return keyVariables;
    }
}
