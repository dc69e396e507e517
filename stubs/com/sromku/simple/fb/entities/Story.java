package com.sromku.simple.fb.entities;

/**
 * Stand-in for the Simple Facebook library's Open Graph story (not served by any registry); the
 * game only passes it on.
 */
public class Story {
}
