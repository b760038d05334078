/*
 * Turns a Retrofit response into a result, with any server error raised as ApiException by
 * ScanRepository.bodyOrThrow.
 */
package mapping;

import app.report.HashListResponse;
import app.scan.ResponseMapper;
import app.scan.ScanRepository;
import errors.ApiException;
import retrofit2.Response;

/**
 * Unwraps a response through ScanRepository.bodyOrThrow; kind 7 then takes the hash list.
 */
public class ResponseAdapter implements ResponseMapper {
    public final ScanRepository owner;
    public final int kind;

    public ResponseAdapter(ScanRepository owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public Object map(Response response) throws ApiException {
        Object body = ScanRepository.bodyOrThrow(owner, response);
        // Kind 7 expects a HashListResponse body and returns only its hashes; other kinds return
        // the body unchanged.
        return kind == 7 ? ((HashListResponse) body).getHashes() : body;
    }
}
