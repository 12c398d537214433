/*
 * Caches data point definitions per product id in a static map behind a lazily created singleton.
 * Callers store a SparseArray with addPoint or updataPoint, test for it with isNull, and read back
 * a copy with getPoint. getFlagsPointSize derives how many bytes of flag bits a product's points
 * need, one bit per point.
 */
package io.xlink.wifi.sdk.manage;

import android.util.SparseArray;

import io.xlink.wifi.sdk.bean.DataPoint;

import java.util.HashMap;

public class ProductManage {
    /**
     * Static, so every ProductManage instance shares one map, keyed by product id.
     */
    private static HashMap<String, SparseArray<DataPoint>> pointMap = new HashMap<>();
    private static ProductManage instance;

    public static ProductManage getInstance() {
        if (instance == null) {
            instance = new ProductManage();
        }
        return instance;
    }

    public void addPoint(String id, SparseArray<DataPoint> point) {
        pointMap.put(id, point);
    }

    public boolean isNull(String id) {
        return pointMap.get(id) == null;
    }

    /**
     * 获取数据点标识位个数
     *
     * @return 每个字节代表8位数据点
     */
    public int getFlagsPointSize(String productId) {
        int flagNum = 0;
        SparseArray<DataPoint> productPoint = pointMap.get(productId);
        if (productPoint != null && productPoint.size() != 0) {
            int pointCount = productPoint.size();
            // Rounds up to whole bytes: 8 points give 1, 9 give 2, 16 give 2, 17 give 3. An
            // unknown or empty product gives 0.
            if (pointCount <= 8) {
                return 1;
            } else if (pointCount % 8 == 0) {
                flagNum = pointCount / 8;
            } else {
                flagNum = pointCount / 8 + 1;
            }

        }
        return flagNum;
    }


    public SparseArray<DataPoint> getPoint(String id) {
        SparseArray<DataPoint> array = pointMap.get(id);
        if (array == null){
            return null;
        }
        // SparseArray.clone copies the key and value arrays, not the DataPoint objects, so callers
        // can add or remove entries without touching the cache but share each DataPoint.
        return array.clone();
    }

    public void removePoint(String id) {
        pointMap.remove(id);
    }

    public void updataPoint(String id, SparseArray<DataPoint> point) {
        // Removing first and then putting gives the same result as a single put for a HashMap.
        this.removePoint(id);
        addPoint(id, point);
    }
}
