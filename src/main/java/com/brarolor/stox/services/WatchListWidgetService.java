package com.brarolor.stox.services;

import android.content.Intent;
import android.widget.RemoteViewsService;

import com.brarolor.stox.adapters.WatchListFactory;

/**
 * Supplies the watch list widget's rows; the intent carries the widget id.
 */
public class WatchListWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WatchListFactory(getApplicationContext(), intent);
    }
}
