package app.shopping.ui;

import java.util.HashMap;
import java.util.Map;

// POST request for the communes of one wilaya
public final class CommunesRequest extends q1.h_2 {
    public final int wilayaNumber;

    public CommunesRequest(String url, b3.g listener, EditProfileCallback EditProfileCallback, int wilayaNumber) {
        super(1, url, listener, EditProfileCallback);
        this.wilayaNumber = wilayaNumber;
    }

    @Override
    public final Map i() {
        HashMap<String, String> params = new HashMap<>();
        params.put("wilaya_number", String.valueOf(wilayaNumber));
        return params;
    }
}
