/*
 * Fetches the top stations of one category and shows them through setData. onActivityCreated
 * starts the request with this fragment passed as its NetworkReceiver, and onDataReceived takes
 * the reply.
 */
package ui.per_category;

import android.os.Bundle;

import data.StationShortDTO;

import network.NetCategoryTop;
import network.NetworkReceiver;

import ui.CustomDualViewList;

public class PerCategoryTopList extends CustomDualViewList implements NetworkReceiver {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The -1 default skips the request when the id is missing, and also when -1 itself was
        // passed to getInstance.
        int categoryId = getArguments().getInt("categoryId", -1);
        if (categoryId != -1) {
            new NetCategoryTop(this, categoryId);
        }
    }

    @Override
    public void onDataReceived(Object[] objects, int code) {
        // code is not checked. The array must be a StationShortDTO[] or the cast throws.
        setData((StationShortDTO[]) objects);
    }

    public static PerCategoryTopList getInstance(int categoryId, String categoryName) {
        PerCategoryTopList fragment = new PerCategoryTopList();

        Bundle bundle = new Bundle();
        bundle.putInt("categoryId", categoryId);
        bundle.putString("categoryName", categoryName);
        fragment.setArguments(bundle);

        return fragment;
    }
}
