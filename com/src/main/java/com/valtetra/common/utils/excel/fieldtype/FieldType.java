package com.valtetra.common.utils.excel.fieldtype;

/**
 * Every method returns null by default, so implementations override only the directions they use.
 */
public interface FieldType {

	/**
	 * 获取导入值
	 * @param val
	 * @return
	 */
	default Object getValue(String val) {
		return null;
	}

	/**
	 * 设置导出值
	 * @param val
	 * @return
	 */
	default String setValue(Object val) {
		return null;
	}
	
	/**
	 * 获取导出数据格式
	 */
	default String getDataFormat(){
		return null;
	}

}
