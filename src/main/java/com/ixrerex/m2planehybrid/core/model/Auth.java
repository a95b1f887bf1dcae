package com.ixrerex.m2planehybrid.core.model;

import com.ixrerex.m2planehybrid.core.utils.StringUtils;

/**
 * The logged-in user. Built through Builder, because the constructor is private.
 */
public class Auth {
    private final String title;
    private final String firstName;
    private final String lastName;

    private Auth(Builder builder) {
        this.title = builder.title;
        this.firstName = builder.firstName;
        this.lastName = builder.lastName;
    }

    /**
     * The display name used in the welcome text: the title when it has text, then first and last
     * name, one space between each, e.g. "MR John Smith".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (StringUtils.hasText(title)) {
            sb.append(title).append(" ");
        }
        sb.append(firstName).append(" ").append(lastName);
        return sb.toString();
    }

    /**
     * No field is required, so build() also works on an empty builder.
     */
    public static class Builder {

        private String title;
        private String firstName;
        private String lastName;

        public Auth build() {
            return new Auth(this);
        }

        public Builder withFirstName(String firstName) {
            this.firstName = firstName;
            return this;
        }

        public Builder withLastName(String lastName) {
            this.lastName = lastName;
            return this;
        }

        public Builder withTitle(String title) {
            this.title = title;
            return this;
        }
    }
}
