/*
 * Settings payload holding a list of Data rows and one Padding block. Padding setters convert each
 * incoming dp value through SizeUtils.dp2px before storing it, and its getters round the stored
 * float up to an int. A value read back is therefore already converted, and passing it to a setter
 * again converts it a second time. Data and Padding are non-static inner classes, so each instance
 * is tied to an enclosing UserSettingEntity.
 */
package com.renberia.app.entity;

import com.dravavio.tool.utils.SizeUtils;

import java.util.List;

public class UserSettingEntity {
    private List<Data> data;
    private Padding padding;

    public List<Data> getData() {
        return data;
    }

    public Padding getPadding() {
        return padding;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    public void setPadding(Padding padding) {
        this.padding = padding;
    }

    /**
     * One settings row; fields use snake_case names such as normal_value and sub_text, so bound
     * keys must match them exactly.
     */
    public class Data {
        private String id;
        private String normal_value;
        private String sub_text;
        private String title;
        private int type;

        public String getId() {
            return id;
        }

        public String getNormal_value() {
            return normal_value;
        }

        public String getSub_text() {
            return sub_text;
        }

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setNormal_value(String normal_value) {
            this.normal_value = normal_value;
        }

        public void setSub_text(String sub_text) {
            this.sub_text = sub_text;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Fields hold pixel values, not the dp values given to the setters.
     */
    public class Padding {
        private float top;
        private float left;
        private float right;
        private float bottom;

        public int getBottom() {
            // Math.ceil rounds any fraction up, for example a stored 10.2 returns 11 and a stored
            // 10.0 returns 10.
            return (int) Math.ceil(bottom);
        }

        public int getLeft() {
            return (int) Math.ceil(left);
        }

        public int getRight() {
            return (int) Math.ceil(right);
        }

        public int getTop() {
            return (int) Math.ceil(top);
        }

        public void setBottom(float bottom) {
            // Converts on every call; storing the result of getBottom back here would convert
            // twice.
            this.bottom = SizeUtils.dp2px(bottom);
        }

        public void setLeft(float left) {
            this.left = SizeUtils.dp2px(left);
        }

        public void setRight(float right) {
            this.right = SizeUtils.dp2px(right);
        }

        public void setTop(float top) {
            this.top = SizeUtils.dp2px(top);
        }
    }
}
