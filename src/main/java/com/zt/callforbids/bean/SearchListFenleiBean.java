/*
 * Holds a base_code and a name as two plain strings, both null until set; the setters store any
 * value, including null or empty, unchecked.
 */
package com.zt.callforbids.bean;

public class SearchListFenleiBean {
        private String base_code;
        private String name;

        public String getBase_code() {
            return base_code;
        }

        public void setBase_code(String base_code) {
            this.base_code = base_code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
