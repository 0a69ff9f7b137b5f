package fensaro.panzhou.xg.Data;

import java.util.ArrayList;

/**
 * Wraps the GetConfigListResult parameter list, which getPros returns as is.
 */
public class ParameterData {
    private ArrayList<Parameter> GetConfigListResult;

    public ArrayList<Parameter> getPros() {
        return GetConfigListResult;
    }
}
