// Backend stand-in: an error answer, sent as errno with data.message.
package backend;

class ApiError extends Exception {

    final int errno;

    ApiError(int errno, String message) {
        super(message);
        this.errno = errno;
    }
}
