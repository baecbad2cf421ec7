/*
 * Listener that receives a loaded bean, typed as BaseBean, from a list callback.
 */
package com.lanrarel.xtieba.callback;

import com.lanrarel.xtieba.bean.BaseBean;

public interface OnDataLoadCallBack{
    void onLoaded(BaseBean data);
}
