package tech.ixnolio.cache;

/**
 * 缓存操作接口,由调用方提供实现.
 */
public interface ICache {
}
