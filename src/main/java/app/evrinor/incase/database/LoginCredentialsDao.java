/*
 * Stores and reads the logged-in user's credentials row; deleteAll is how the row disappears. Both
 * reads return the first row only.
 */
package app.evrinor.incase.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import app.evrinor.incase.roommodel.LoginCredentials;

/**
 * The credentials of the logged-in user: one row, or none when logged out.
 */
@Dao
public interface LoginCredentialsDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(LoginCredentials loginCredentials);

    @Query("delete from LoginCredentials")
    void deleteAll();

    /**
     * Emits null while no row exists, so observers see logging out as null.
     */
    @Query("select * from LoginCredentials limit 1")
    LiveData<LoginCredentials> getLoginCredentials();

    /**
     * Returns null when logged out and blocks the caller until the query finishes.
     */
    @Query("select * from LoginCredentials limit 1")
    LoginCredentials getLoginCredentialsSync();
}
