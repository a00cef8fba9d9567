/*
 * Empty class that only carries the data-binding BindingBuildInfo annotation.
 */
package com.telvelix.messaging;

import androidx.databinding.BindingBuildInfo;

@BindingBuildInfo
public class DataBindingInfo {}
