package com.ralroren.ralroren.entity;

/**
 * 所有接口返回实体的基类. 不声明字段: 子类各自声明 list, page, obj 等, Gson 不允许父子类字段重名.
 */
public class JSONBaseEntity {
}
