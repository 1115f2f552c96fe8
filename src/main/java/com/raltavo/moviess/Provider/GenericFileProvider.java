package com.raltavo.moviess.Provider;

import androidx.core.content.FileProvider;

/**
 * Adds no behaviour; every file-sharing rule comes from FileProvider itself.
 */
public class GenericFileProvider extends FileProvider {
}
