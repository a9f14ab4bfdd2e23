package com.minerel.academy.models;

import java.util.List;

/**
 * Reply of api_courses.php. code carries 401 when the token is no longer valid.
 */
public class CourseResponse {
    private String status;
    private int code;
    private List<Course> data;

    public String getStatus() { return status; }
    public int getCode() { return code; }
    public List<Course> getData() { return data; }
}
