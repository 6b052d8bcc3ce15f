package com.privavio.vb;

import androidx.core.content.FileProvider;

// Provide files for share/send
public class GenericFileProvider extends FileProvider {
}
