/*
 * A crumb that holds the names it was chosen from (the siblings at its level) and the one chosen,
 * which is what the crumb shows. A new item starts with its first name chosen.
 */
package moe.seldato.common.view.breadcrumbs.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BreadcrumbItem implements IBreadcrumbItem {

    private final ArrayList<String> items;
    private String selectedItem;

    public BreadcrumbItem(List<String> items) {
        this.items = new ArrayList<>(items);
        this.selectedItem = items.isEmpty() ? "" : items.get(0);
    }

    /**
     * @param title The only name of the crumb.
     *
     * @return A crumb with one name, already chosen.
     */
    public static BreadcrumbItem createSimpleItem(String title) {
        return new BreadcrumbItem(Collections.singletonList(title));
    }

    @Override
    public String getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(String selectedItem) {
        this.selectedItem = selectedItem;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(items);
        dest.writeString(selectedItem);
    }

    public static final Parcelable.Creator<BreadcrumbItem> CREATOR =
            new Parcelable.Creator<BreadcrumbItem>() {
                @Override
                public BreadcrumbItem createFromParcel(Parcel source) {
                    BreadcrumbItem item = new BreadcrumbItem(source.createStringArrayList());
                    item.selectedItem = source.readString();
                    return item;
                }

                @Override
                public BreadcrumbItem[] newArray(int size) {
                    return new BreadcrumbItem[size];
                }
            };

}
