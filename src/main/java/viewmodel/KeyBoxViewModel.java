package viewmodel;

import androidx.lifecycle.ViewModel;

import request.AppKeyJsonDecoder;

/**
 * Keeps the key box request across the pages of KeyBoxMainActivity and its recreation.
 */
public class KeyBoxViewModel extends ViewModel {
    private AppKeyJsonDecoder request;

    public AppKeyJsonDecoder getRequest() {
        return request;
    }

    public void setRequest(AppKeyJsonDecoder request) {
        this.request = request;
    }
}
