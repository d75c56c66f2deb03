/*
 * Declares a class with a fileName field and two empty constructors.
 */
package com.ralroren.ralroren.storage;

public class FileIO {
    private String fileName;
    public FileIO(){

    }
    public FileIO(String fileName){

    }
}
