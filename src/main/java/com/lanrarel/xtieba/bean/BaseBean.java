/*
 * Empty base type that OnDataLoadCallBack.onLoaded accepts for any loaded bean.
 */
package com.lanrarel.xtieba.bean;

public class BaseBean {
	/*   如果继承后还要继续设置属性的话,要在子类中设置,已用于多种类型的数据在传递时,使用本泛型*/
}
