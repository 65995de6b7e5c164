/*
 * Draws map markers through the maps-utils DefaultClusterRenderer and overrides only the grouping
 * test. Any cluster with at least one item is drawn as a cluster icon rather than as separate
 * markers.
 */
package fr.ixvetia.apps.android.services;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

public class MarkerClusterRenderer<T extends ClusterItem> extends DefaultClusterRenderer<T> {

    public MarkerClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        super(context, map, clusterManager);
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        // Always render clusters.
        return cluster.getSize() >= 1;
    }

}
