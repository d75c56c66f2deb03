package com.ralroren.babamaipatient.entity;

/*** 问诊大厅list 实体
 * **/
public class PulseHallEntity {
}
