package ph.talrolor.instasave.service;

/**
 * The backend's answer, as {"error": false}.
 */
public class MasterTemplateDataModel {
    /**
     * Gson fills this field by its name; when the key is absent, the field stays false.
     */
    private boolean error;

    public boolean getError() {
        return error;
    }
}
