package androidx.databinding;

/**
 * The app's binder mapper, which DataBindingUtil loads by this name: it hands every layout on to
 * the voicemail module's mapper (com.telvelix.vvm.DataBinderMapperImpl), which chains on to the
 * data-binding adapters' mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  /**
   * The constructor is package-private, so only code in androidx.databinding creates this mapper.
   */
  DataBinderMapperImpl() {
    // Layouts are resolved only through the chained mapper, because this one adds none of its own.
    addMapper(new com.telvelix.vvm.DataBinderMapperImpl());
  }
}
