package br.com.renlano.homelockapp.interfaces;

import com.orm.gs.SugarRecord;

/**
 * Base of the stored models. The selection flag serves the list adapters and is not stored.
 *
 * @param <T> the model class
 */
public abstract class SelectableObject<T> extends SugarRecord {

    private transient boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
