/*
 * Integer codes, 1 through 7 and all distinct, that tell kinds of setting rows apart.
 */
package com.drabetor.main.model;

public interface SettingType {

    int TYPE_DEFAULE = 1;
    int TYPE_TOGGLE = 2;
    int TYPE_HEAD = 3;
    int TYPE_SEPERATOR = 4;
    int TYPE_LINE = 5;
    int TYPE_THREE_CHOOSE_ONE = 6;

    int TYPE_CONTACT = 7;

}
